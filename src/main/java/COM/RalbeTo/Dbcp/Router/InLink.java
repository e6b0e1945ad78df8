/*
 * Callbacks that hand control and off responses to the incoming side.
 */
package COM.RalbeTo.Dbcp.Router;

import COM.RalbeTo.Dbcp.LinkMessage;

public
interface InLink
{
	public
	void ctlResponse(LinkMessage resp);

	public
	void offResponse(LinkMessage resp);
}

package ZenriRel;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

class RequestInputStreams {
	
	public static InputStream getRequestStream( Object req ) throws IOException {
		HttpServletRequest srvReq = (HttpServletRequest) req;
		return srvReq.getInputStream();
	}

}

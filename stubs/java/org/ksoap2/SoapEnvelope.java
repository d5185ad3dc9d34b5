package org.ksoap2;

/**
 * Stand-in for ksoap2 (stubs/; not served by the registries): a SOAP envelope's version and body.
 */
public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public int version;
	public Object bodyOut;
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}

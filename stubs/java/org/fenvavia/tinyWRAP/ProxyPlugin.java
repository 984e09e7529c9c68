// Stand-in for the SIP/media SDK wrapper (not served): base of the media plugins.
package org.fenvavia.tinyWRAP;

public class ProxyPlugin {
}

// Stand-in for the SIP/media SDK (not served): a frame timer.
package org.fenvavia.ngn.a;

public class m extends java.util.Timer {
}

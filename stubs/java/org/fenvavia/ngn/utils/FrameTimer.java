// Stand-in for the SIP/media SDK (not served): the timer that paces frames.
package org.fenvavia.ngn.utils;

public class FrameTimer extends java.util.Timer {
}

// Stand-in for the SIP/media SDK (not served): media plugin events (none are sent: there is no media stack).
package org.fenvavia.ngn.events;

public class NgnMediaPluginEventArgs {
    public static final String b = "org.fenvavia.ngn.events.ACTION_MEDIA_PLUGIN_EVENT";
}

// Stand-in for the Agora video SDK (not served in this form): the constants holder.
package io.agora.rtc;

public class Constants {
}

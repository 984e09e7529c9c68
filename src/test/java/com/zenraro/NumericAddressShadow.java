package com.zenraro;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Host fix: Robolectric's own shadow of this class resolves the text, so it takes any known host name
 * ("localhost") for a numeric address, where a device takes only IP literals. The Ali OSS SDK asks
 * (InetAddresses.isNumericAddress) to choose how it addresses its endpoint.
 */
@Implements(className = "libcore.net.InetAddressUtils", minSdk = 29, isInAndroidSdk = false)
public class NumericAddressShadow {

    @Implementation
    protected static InetAddress parseNumericAddressNoThrow(String address) {
        if (address == null || !address.matches("[0-9.]+|\\[?[0-9a-fA-F]*:[0-9a-fA-F:.]*]?")) {
            return null;
        }
        try {
            return InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            return null;
        }
    }
}

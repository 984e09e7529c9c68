package com.zenraro.tools;

import android.content.res.Resources;
import android.text.TextUtils;

import com.zenraro.DamiTVAPP;
import com.zenraro.R;

/**
 * Region names by id, read from the R.array.address_list table ("provinceId:name cityId:name
 * ..." per province).
 */
public class AddressUtils {

    private final String[] rows;

    public AddressUtils() {
        Resources res = DamiTVAPP.getInstance().getResources();
        rows = res.getStringArray(R.array.address_list);
    }

    /**
     * "Province City" for the ids, just the province when the city is unknown or bears the same
     * name (Beijing, Shanghai ...), "" when the province is unknown.
     */
    public String getCityName(String provinceId, String cityId) {
        if (TextUtils.isEmpty(provinceId)) return "";
        for (String row : rows) {
            String[] pairs = row.split(" ");
            if (!pairs[0].startsWith(provinceId + ":")) continue;
            String province = name(pairs[0]);
            for (int i = 1; i < pairs.length && !TextUtils.isEmpty(cityId); i++) {
                if (pairs[i].startsWith(cityId + ":")) {
                    String city = name(pairs[i]);
                    return city.equals(province) ? province : province + " " + city;
                }
            }
            return province;
        }
        return "";
    }

    private static String name(String pair) {
        return pair.substring(pair.indexOf(':') + 1);
    }
}

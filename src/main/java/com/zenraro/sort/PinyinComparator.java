package com.zenraro.sort;

import java.util.Comparator;

/**
 * Orders items by their pinyin first letter, A to Z, with "#" (and no letter) last.
 */
public class PinyinComparator implements Comparator<BeanSort> {

    @Override
    public int compare(BeanSort a, BeanSort b) {
        String l = a.getFirstLetter();
        String r = b.getFirstLetter();
        boolean lLast = l == null || l.isEmpty() || "#".equals(l);
        boolean rLast = r == null || r.isEmpty() || "#".equals(r);
        if (lLast || rLast) {
            return lLast == rLast ? 0 : (lLast ? 1 : -1);
        }
        return l.compareTo(r);
    }
}

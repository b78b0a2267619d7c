/*
 * Builds and returns a new raw-typed HashMap of four fixed string pairs, each key a 64-character
 * hex string; every call makes a fresh map, so a caller's changes never reach another call's
 * result.
 */
package com.u.securekeys;

import java.util.HashMap;

final class ProcessedMap {
    public static final HashMap retrieve() {
        HashMap map = new HashMap<String, String>();
        map.put("b41f330173525dbb89db211fa563c5747c2792fc206a588ecb4d24cfe1ac58cc","IZQ3CjnhCELQKfPbT/fvRQbeuV/weGzok1fi1O7oz27D0PwRiijB1P3BjN9qJfrK");
        map.put("ddd55b16077f5c05319cb956edba80666c5b3a61be864753cceac35134cca4ef","IZQ6PrdkQUAFVyBrQ/gwVKPjWiVIHpXvZFBYRdoyt1nWRbu4AaDWEtYQivqnmZZq");
        map.put("19ebd2f39464922c7cbe7a805313285d0958b6696ce68c8a8d98f4b4e7f64465","nwVJn6fZI90AXCacMKwK5QjpBLASLmUc44DF+uLD95bcDe0ZtiqLvGjpTGY1242n");
        map.put("8952f8463a64ff0fbede9ee47138a14c1a68ef1c4550c4b37eda8cf5c0aa68e0","IZQ4AbatIDJADnRpV/muEPFaL5rRbzKeh6AQe8FiN6A5zaFGWpo1z582FTk3lN8b");
       return map;
    }
}

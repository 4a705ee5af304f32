/*
 * Gson fills this from the update-key JSON reply: a data object with key, splash_key and
 * splash_url strings, each null when missing.
 */
package com.example.posterlibs.retrofit.response;

public class UpdateKeyResponce {
    /**
     * Stays null when the reply has no data member.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Gson matches these field names to the JSON keys, so they must stay as spelled.
         */
        private String key;
        private String splash_key;
        private String splash_url;

        public String getKey() {
            return key;
        }

        public String getSplash_key() {
            return splash_key;
        }

        public String getSplash_url() {
            return splash_url;
        }
    }
}

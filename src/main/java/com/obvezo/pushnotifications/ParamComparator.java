package com.obvezo.pushnotifications;

import java.util.Comparator;

import org.apache.http.message.BasicNameValuePair;

class ParamComparator implements Comparator
    {
        final PushNotifications.ApiClient.SignedParams params;

        ParamComparator(PushNotifications.ApiClient.SignedParams params)
        {
            this.params = params;
        }

        public int compareParams(BasicNameValuePair a, BasicNameValuePair b)
        {
            // Orders by name and then by value. Values are never null here, because percentEncode
            // turns null into "".
            int key = a.getName().compareTo(b.getName());
            if (key == 0) {
                key = a.getValue().compareTo(b.getValue());
            }
            return key;
        }

        @Override
        public int compare(Object obj1, Object obj2)
        {
            // Unchecked casts: every element sorted must be a BasicNameValuePair.
            return compareParams((BasicNameValuePair)obj1, (BasicNameValuePair)obj2);
        }
    }

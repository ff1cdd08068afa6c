/*
 * Orders name-value pairs by name, then by value when names match, using String.compareTo.
 * SignedParams uses it to sort the already encoded parameters before signing.
 */
package com.obvezo.pushnotifications;

import java.util.Comparator;

import org.apache.http.message.BasicNameValuePair;

class ParamComparator implements Comparator<BasicNameValuePair>
    {
        public int compareParams(BasicNameValuePair a, BasicNameValuePair b)
        {
            int key = a.getName().compareTo(b.getName());
            // Repeated names, such as two "tag" entries, are then ordered by value, so the result
            // does not depend on insertion order.
            if (key == 0) {
                key = a.getValue().compareTo(b.getValue());
            }
            return key;
        }

        @Override
        public int compare(BasicNameValuePair obj1, BasicNameValuePair obj2)
        {
            return compareParams(obj1, obj2);
        }
    }

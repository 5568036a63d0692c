/*
 * Builds a list of Country objects from the asset "countrycode/code.ini" and caches it behind a
 * SoftReference. The garbage collector may clear that reference, in which case the next call
 * parses the file again. Records are separated by "!###!" and fields by "!#-#!", in the order
 * name, code, phone pattern and minimum length. The method is synchronized, so only one thread
 * parses at a time.
 */
package com.quadara.elnolin.android.utils;

import android.content.Context;

import com.quadara.elnolin.android.entity.Country;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 拿取手机号码相关逻辑
 */
public class CountryManager {

    /**
     * 所有的手机号码相关已经生成{@link Country}
     */
    public static SoftReference<List<Country>> mCountryBean;

    /**
     * 获取所有的手机相关的信息
     * 
     * @param context
     * @return
     */
    public static synchronized List<Country> getCountryList(Context context) {
        if (mCountryBean == null || mCountryBean.get() == null) {
            List<Country> mCountryList = new ArrayList<Country>();
            // readAssert returns null when the asset cannot be read, and the split then throws a
            // NullPointerException.
            String countryCodeStr = readAssert("countrycode/code.ini", context);
            String countryInfosArray[] = countryCodeStr.split("!###!");

            for (String str : countryInfosArray) {
                // Only the name is trimmed. For example, "  Name!#-#!86!#-#!pattern!#-#!11" gives
                // name "Name", code "86" and minimum length 11. A record with fewer than four
                // fields, or a length that is not a number, throws.
                String tempArray[] = str.split("!#-#!");
                Country bean = new Country();
                tempArray[0] = tempArray[0].trim();
                bean.setCountryName(tempArray[0]);
                bean.setCountryCode(tempArray[1]);
                bean.setCountryPhoneMatch(tempArray[2]);

                bean.setMinLength(Integer.parseInt(tempArray[3]));
                mCountryList.add(bean);
            }

            mCountryBean = new SoftReference<List<Country>>(mCountryList);
        }

        return mCountryBean.get();
    }

    private static String readAssert(String path, Context mApplicationContext) {
        String readText = null;
        InputStream is = null;
        try {
            is = mApplicationContext.getAssets().open(path);

            StringBuilder sb = new StringBuilder();
            int ch;
            // Each byte is cast to one char, so only single-byte text maps one-to-one.
            while ((ch = is.read()) != -1) {
                sb.append((char) ch);
            }
            readText = sb.toString();
            // Only "\r\n" pairs are removed, so a lone "\n" stays in the text and ends up in the
            // fields.
            readText = readText.replace("\r\n", "");
            return readText;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                is = null;
            }
        }

        return null;
    }
}

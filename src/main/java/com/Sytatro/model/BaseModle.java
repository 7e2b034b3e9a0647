/*
 * Base of the model classes. Parcelling in both directions goes through DataUtil: writeToParcel
 * delegates the write, and initCREATOR builds the Creator that reads. Each subclass stores that
 * Creator in its own static CREATOR, passing its own class, so unparcelling rebuilds the right
 * subclass. For example, Book.CREATOR creates a new Book and then fills it from the Parcel.
 */
package com.Sytatro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.Sytatro.util.DataUtil;
import com.Sytatro.util.ErrorHelper;

import java.lang.reflect.Constructor;

public class BaseModle implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        DataUtil.writeToParcel(this, dest, flags);
    }

    // Builds a Creator that instantiates cls reflectively and fills its fields from the parcel
    public static final Parcelable.Creator<Object> initCREATOR(final Class<?> cls) {
        // Typed as Creator<Object>, so both createFromParcel and newArray hand back plain Objects
        // that callers must cast.
        return new Parcelable.Creator<Object>() {
            @Override
            public Object createFromParcel(Parcel source) {
                Object bean = null;
                try {
                    Constructor<?> con = cls.getDeclaredConstructor();
                    // Lets a non-public no-argument constructor be used. A class without any
                    // no-argument constructor throws here, and the catch then makes the method
                    // return null.
                    con.setAccessible(true);
                    bean = con.newInstance();
                    DataUtil.read(bean, source);
                } catch (Exception e) {
                    ErrorHelper.printError(e);
                }
                return bean;
            }

            @Override
            public Object[] newArray(int size) {
                return new Object[size];
            }
        };
    }

}

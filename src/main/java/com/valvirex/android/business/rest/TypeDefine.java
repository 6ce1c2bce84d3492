/*
 * Keeps the generic ArrayList<DepartmentsMumber> type for Gson through TypeToken subclasses, which
 * type erasure would otherwise lose.
 */
package com.valvirex.android.business.rest;

import com.google.gson.reflect.TypeToken;
import com.valvirex.android.data.DepartmentsMumber;

import java.util.ArrayList;

/**
 * The Gson types of the member files of the contacts archive.
 */
public class TypeDefine {

    /**
     * Both constants describe the same type, so department and group member lists are parsed
     * alike.
     */
    public static final TypeToken<ArrayList<DepartmentsMumber>> TYPE_DEPARTMENT_MEMBER_LIST =
            new TypeToken<ArrayList<DepartmentsMumber>>() {
            };

    public static final TypeToken<ArrayList<DepartmentsMumber>> TYPE_GROUP_MEMBER_LIST =
            new TypeToken<ArrayList<DepartmentsMumber>>() {
            };
}

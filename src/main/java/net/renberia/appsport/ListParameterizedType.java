/*
 * Describes the generic type List<type> at run time, so a JSON parser can build a list of a class
 * chosen in code. The raw type is List and there is no owner type.
 */
package net.renberia.appsport;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * The type List<cls>, for Gson to parse a data array.
 */
public class ListParameterizedType implements ParameterizedType {

    private Class type;

    public ListParameterizedType(Class type) {
        this.type = type;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return new Type[] {type};
    }

    @Override
    public Type getRawType() {
        return List.class;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }
}

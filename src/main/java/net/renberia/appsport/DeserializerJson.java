package net.renberia.appsport;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Gson adapter for MyResponse that parses data as either one object or a list of the class given
 * at construction.
 */
public class DeserializerJson implements JsonDeserializer<MyResponse> {

    private Class classToDeserialize;

    public DeserializerJson(Class classToDeserialize) {
        this.classToDeserialize = classToDeserialize;
    }

    @Override
    public MyResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JsonObject jsonObject = json.getAsJsonObject(); //reponse complete
        // Parses the envelope fields; this uses a plain Gson, not one with this adapter, so there
        // is no recursion.
        MyResponse myResponse = new Gson().fromJson(json, typeOfT); //status et message ok

        JsonElement data = jsonObject.get("data");

        Type newClassType = null;

        // When data is missing, null or a primitive, the type stays null and data is left as the
        // envelope parse gave it.
        if (data instanceof JsonArray) // si c'est un array donc liste
            newClassType = new ListParameterizedType(classToDeserialize);
        else if (data instanceof JsonObject)
            newClassType = classToDeserialize;

        // A fresh Gson drops the date format set in MyAPI, so dates inside data use Gson defaults.
        if (newClassType != null)
            myResponse.setData(new Gson().fromJson(data, newClassType));
        return myResponse;
    }
}

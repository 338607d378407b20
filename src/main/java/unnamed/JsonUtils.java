package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class JsonUtils {
    /** A JSON array read as a list of type. */
    public static <T> List<T> parseArray(String json, Class<T> type) {
        // Builds List<type> at run time, because a type variable alone cannot tell Gson the
        // element type.
        return new Gson().fromJson(json, TypeToken.getParameterized(List.class, type).getType());
    }
}

package cr.liquorcabinet.SyncAPI;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.Query;

/**
 * Writes an object passed as a @Query or @Field value as its JSON text, e.g. a SyncAccess as
 * {"token":"..","client":"..",...}. Strings, and values under any other annotation, get null so
 * Retrofit converts them as usual.
 */
public class GsonStringConverterFactory extends Converter.Factory {

    private final Gson gson = new Gson();

    @Override
    public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == String.class) {
            return null;
        }
        for (Annotation annotation : annotations) {
            if (annotation instanceof Query || annotation instanceof Field) {
                return new Converter<Object, String>() {
                    @Override
                    public String convert(Object value) {
                        return gson.toJson(value);
                    }
                };
            }
        }
        return null;
    }

}

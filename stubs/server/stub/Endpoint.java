package stub;

/** One backend script of the stand-in server: answers a JSONObject, a JSONArray or plain text. */
public interface Endpoint {
    Object handle(Call c) throws Exception;
}

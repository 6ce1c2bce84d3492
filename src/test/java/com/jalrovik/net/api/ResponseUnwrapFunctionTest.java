/*
 * Checks that ResponseUnwrapFunction returns a successful response's body and turns every other
 * case into an HttpException that carries the response's own status code.
 */
package com.jalrovik.net.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import org.junit.Test;
import retrofit2.HttpException;
import retrofit2.Response;

public class ResponseUnwrapFunctionTest {

    private final ResponseUnwrapFunction<Object> unwrap = new ResponseUnwrapFunction<>();

    @Test
    public void successfulBodyComesThrough() throws Exception {
        assertEquals("room", unwrap.apply(Response.success("room")));
    }

    @Test
    public void emptyNoContentAndErrorStatusBecomeHttpException() {
        // A 200 with a null body, a 204 whose body is ignored and a 404 with a JSON error body
        // must all fail the same way.
        Response<?>[] failures = {
                Response.success(null),
                Response.success(204, "ignored"),
                Response.error(404, ResponseBody.create(MediaType.parse("application/json"), "{\"errorCode\":1}"))
        };
        for (Response<?> response : failures) {
            try {
                unwrap.apply(response);
                fail("expected HttpException for " + response.code());
            } catch (HttpException e) {
                assertEquals(response.code(), e.code());
            } catch (Exception e) {
                fail(e.toString());
            }
        }
    }
}

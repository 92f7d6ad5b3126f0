/*
 * Plain concatenation with one space; a null token gives "Bearer null".
 */
package unnamed;

/**
 * Value of the Authorization header for a token.
 */
public final class AuthHeaders {

    private AuthHeaders() {
    }

    public static String bearer(String token) {
        return "Bearer " + token;
    }
}

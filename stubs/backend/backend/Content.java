// Backend stand-in: Content endpoints.
package backend;

class Content {
    static void routes(final Backend b) {
    }
}

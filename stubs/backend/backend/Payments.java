// Backend stand-in: Payments endpoints.
package backend;

class Payments {
    static void routes(final Backend b) {
    }
}

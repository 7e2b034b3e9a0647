// Backend stand-in: Addresses endpoints.
package backend;

class Addresses {
    static void routes(final Backend b) {
    }
}

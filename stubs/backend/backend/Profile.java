// Backend stand-in: Profile endpoints.
package backend;

class Profile {
    static void routes(final Backend b) {
    }
}

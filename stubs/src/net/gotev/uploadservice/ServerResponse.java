// Stand-in for the Android Upload Service library (net.gotev.uploadservice): the server's answer to an upload.
package net.gotev.uploadservice;

public class ServerResponse {

    /**
     * Only the body is kept, while the library's response also carries the HTTP status code and
     * headers.
     */
    private final String body;

    ServerResponse(String body) {
        this.body = body;
    }

    public String getBodyAsString() {
        return body;
    }
}

// Part of the stand-in for the school's server, which can't be had: one request as a handler
// sees it, with the query parameters and the POST form fields merged.
package stubserver;

import com.sun.net.httpserver.Headers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Request {

    /** A file part of a multipart/form-data body. */
    public static class Upload {
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        public Upload(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    public final String method;
    /** The path with repeated "/" collapsed, e.g. "/app/sendMsg_app.kq". */
    public final String path;
    /** The last path segment, the name the request was routed on. */
    public final String name;
    /** GET query parameters, then the POST form or multipart text fields (these win). */
    public final Map<String, String> params = new LinkedHashMap<>();
    /** File parts by field name; a repeated field name gets "#2", "#3"... */
    public final Map<String, Upload> files = new LinkedHashMap<>();
    /** All file parts in the order sent. */
    public final List<Upload> uploads = new ArrayList<>();
    public final Headers headers;
    /** The JSESSIONID cookie value, or null. */
    public String session;
    /** The raw body. */
    public byte[] body = new byte[0];

    private final StubServer mServer;

    Request(StubServer server, String method, String path, String name, Headers headers) {
        mServer = server;
        this.method = method;
        this.path = path;
        this.name = name;
        this.headers = headers;
    }

    /** The parameter, or "" when absent. */
    public String p(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    /** Whether the parameter was sent, even empty. */
    public boolean has(String name) {
        return params.containsKey(name);
    }

    /** The user the JSESSIONID cookie belongs to, or null. */
    public String user() {
        return session == null ? null : mServer.state.userOf(session);
    }

    /** Keeps an upload as a servable file; returns its path relative to the server, "upload/&lt;n&gt;_&lt;name&gt;". */
    public String store(Upload u) {
        return mServer.store(u);
    }

    /** Keeps the file sent in a field; returns its path, or "" when none was sent. */
    public String store(String field) {
        Upload u = files.get(field);
        return u == null ? "" : store(u);
    }
}

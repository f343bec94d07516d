package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the game's server, on 127.0.0.1: answers the library's requests (login checked
 * against the users file of name=password lines, logout, Facebook and Google connect, a game's
 * download as a zip of its folder in the games folder, a user's profile with the albums they liked
 * from likes.properties beside the users file, the sticker packs from the folders of the stickers
 * folder beside it, and publishing: see publishing()) and keeps each request it is sent.
 * Run: java -cp target/classes gameserver.GameServer USERS_FILE GAMES_DIR PORT
 */
public class GameServer {

    private final HttpServer mServer;
    private final Properties mUsers = new Properties();
    private final File mGamesDir;
    private final File mDataDir;
    private final Properties mLikes = new Properties();
    private final Map<String, String> mTokenUsers = Collections.synchronizedMap(new HashMap<String, String>());
    private final List<String> mReceived = Collections.synchronizedList(new ArrayList<String>());
    private final Properties mOptions = new Properties();
    private final Map<String, File> mUploads = Collections.synchronizedMap(new HashMap<String, File>());

    public GameServer(File usersFile, File gamesDir, int port) throws IOException {
        try (InputStream in = new FileInputStream(usersFile)) {
            mUsers.load(in);
        }
        mGamesDir = gamesDir;
        mDataDir = usersFile.getAbsoluteFile().getParentFile();
        loadIfThere(mOptions, "publish_options.properties");
        loadIfThere(mLikes, "likes.properties");
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    private void loadIfThere(Properties properties, String name) throws IOException {
        File file = new File(mDataDir, name);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(new File(args[0]), new File(args[1]), Integer.parseInt(args[2]));
        System.out.println("Game server at " + server.getBaseUrl());
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** Each request received, as "PATH FORM". */
    public List<String> getReceived() {
        return mReceived;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        mReceived.add(path + " " + body);
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                form.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
            }
        }
        String answer;
        if (path.startsWith("/games/")) {
            File folder = new File(mGamesDir, path.substring("/games/".length()));
            if (!folder.isDirectory()) {
                reply(exchange, 404, "application/json", "{\"success\":false,\"error\":\"No such game\"}".getBytes());
                return;
            }
            reply(exchange, 200, "application/zip", zip(folder));
            return;
        } else if (path.startsWith("/stickers/")) {
            File file = new File(mDataDir, path.substring(1));
            if (!file.isFile()) {
                reply(exchange, 404, "text/plain", "Not found".getBytes());
                return;
            }
            reply(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
            return;
        } else if (path.equals("/sticker_packs")) {
            answer = stickerPacks();
        } else if (path.equals("/profile")) {
            String user = mTokenUsers.get(form.get("token"));
            answer = user == null ? failure("Not logged in") : "{\"success\":true,\"profile\":{\"liked_albums\":"
                    + jsonList(mLikes.getProperty(user, "").split(","), "") + "}}";
        } else if (path.equals("/login")) {
            String password = mUsers.getProperty(String.valueOf(form.get("username")));
            answer = password != null && password.equals(form.get("password")) ? newSession(form.get("username"))
                    : failure("Wrong user name or password");
        } else if (path.equals("/logout")) {
            answer = mTokenUsers.remove(form.get("token")) != null ? "{\"success\":true}" : failure("Not logged in");
        } else if (path.startsWith("/upload") || path.equals("/publish_options") || path.equals("/submit")) {
            answer = publishing(path, form);
        } else if (path.equals("/facebook_connect")) {
            answer = form.containsKey("email") && form.containsKey("fb_user_id") && form.containsKey("fb_token")
                    ? newSession(form.get("email")) : failure("Missing Facebook user data");
        } else if (path.equals("/google_connect")) {
            answer = form.containsKey("email") && form.containsKey("google_id") ? newSession(form.get("email"))
                    : failure("Missing Google user data");
        } else {
            reply(exchange, 404, "text/plain", "Not found".getBytes());
            return;
        }
        reply(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    private String newSession(String user) {
        String token = UUID.randomUUID().toString();
        mTokenUsers.put(token, user);
        return "{\"success\":true,\"token\":\"" + token + "\"}";
    }

    /** Each folder of the stickers folder is a pack of its image files, in name order. */
    private String stickerPacks() {
        File[] packs = new File(mDataDir, "stickers").listFiles(File::isDirectory);
        if (packs == null || packs.length == 0) {
            return failure("No sticker packs");
        }
        Arrays.sort(packs);
        StringBuilder answer = new StringBuilder("{\"success\":true,\"packs\":[");
        for (int i = 0; i < packs.length; i++) {
            String[] files = packs[i].list();
            Arrays.sort(files);
            answer.append(i > 0 ? "," : "").append("{\"name\":\"").append(packs[i].getName()).append("\",\"stickers\":")
                    .append(jsonList(files, getBaseUrl() + "/stickers/" + packs[i].getName() + "/")).append("}");
        }
        return answer.append("]}").toString();
    }

    /** The non-empty items, each after the prefix, as a JSON array of strings. */
    private static String jsonList(String[] items, String prefix) {
        StringBuilder list = new StringBuilder("[");
        for (String item : items) {
            if (!item.isEmpty()) {
                list.append(list.length() > 1 ? "," : "").append("\"").append(prefix).append(item).append("\"");
            }
        }
        return list.append("]").toString();
    }

    private static String failure(String error) {
        return "{\"success\":false,\"error\":\"" + error + "\"}";
    }

    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (File file : folder.listFiles()) {
                out.putNextEntry(new ZipEntry(file.getName()));
                out.write(Files.readAllBytes(file.toPath()));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Publishing: the publish options from publish_options.properties beside the users file; upload
     * credentials (an upload id and a folder for its files); the files sent to /upload/ID/NAME (base64 in "data"); a
     * submit that checks its form and publishes the upload's files as an album in the games folder
     * (a new one, or the album_id it names), answering the album id or why it refused.
     */
    private String publishing(String path, Map<String, String> form) throws IOException {
        if (path.equals("/publish_options")) {
            return "{\"success\":true,\"data\":{\"categories\":" + options("categories") + ",\"age_groups\":"
                    + options("age_groups") + ",\"languages\":" + options("languages") + "}}";
        } else if (path.equals("/upload_credentials")) {
            String id = UUID.randomUUID().toString();
            mUploads.put(id, Files.createTempDirectory("upload").toFile());
            return "{\"success\":true,\"upload_id\":\"" + id + "\"}";
        } else if (path.startsWith("/upload/")) {
            String[] idAndName = path.substring("/upload/".length()).split("/");
            File folder = idAndName.length == 2 ? mUploads.get(idAndName[0]) : null;
            if (folder == null || idAndName[1].startsWith(".") || form.get("data") == null) {
                return failure("Unknown upload");
            }
            Files.write(new File(folder, idAndName[1]).toPath(), java.util.Base64.getDecoder().decode(form.get("data")));
            return "{\"success\":true}";
        }
        File upload = form.containsKey("upload_id") ? mUploads.get(form.get("upload_id")) : null;
        String albumId = form.get("album_id");
        String reason = isEmpty(form.get("name")) ? "A name is needed" : isEmpty(form.get("description"))
                ? "A description is needed" : !isOption("categories", form.get("cat_id")) ? "Unknown skill"
                : !isOption("age_groups", form.get("age_id")) ? "Unknown age group"
                : !isOption("languages", form.get("lang_id")) ? "Unknown language"
                : !"0".equals(form.get("public")) && !"1".equals(form.get("public")) ? "Public must be 0 or 1"
                : form.containsKey("upload_id") && upload == null ? "Unknown upload"
                : albumId != null && !new File(mGamesDir, albumId).isDirectory() ? "No such album"
                : albumId == null && (upload == null || !new File(upload, "game.json").isFile())
                ? "The game's files were not uploaded" : null;
        if (reason != null) {
            return failure(reason);
        }
        for (int n = 1; albumId == null; n++) {
            albumId = new File(mGamesDir, String.valueOf(n)).exists() ? null : String.valueOf(n);
        }
        File album = new File(mGamesDir, albumId);
        album.mkdirs();
        for (File file : upload == null ? new File[0] : upload.listFiles()) {
            Files.copy(file.toPath(), new File(album, file.getName()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        return "{\"success\":true,\"album_id\":\"" + albumId + "\"}";
    }

    /** The options of that list as a JSON array of {"id":..,"title":..}. */
    private String options(String list) {
        StringBuilder json = new StringBuilder("[");
        for (String option : mOptions.getProperty(list, "").split(",")) {
            String[] idAndTitle = option.split(":", 2);
            json.append(json.length() > 1 ? "," : "").append("{\"id\":").append(idAndTitle[0].trim())
                    .append(",\"title\":\"").append(idAndTitle[1].trim()).append("\"}");
        }
        return json.append("]").toString();
    }

    private boolean isOption(String list, String id) {
        return id != null && options(list).contains("{\"id\":" + id + ",");
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}

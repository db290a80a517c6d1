/*
 * Stand-in for the upstream OpenAI-style chat-completions API, which cannot be reached here.
 * It answers POST /v1/chat/completions on the JDK's own HTTP server: the reply is the text of the
 * request's last message said back, with the request's model, streamed as "data:" chunks for
 * "stream": true or as one JSON body with usage for "stream": false. No key, or an empty one,
 * gets status 401 with an error body. Compact JSON, with non-ASCII characters written as JSON
 * unicode escapes.
 *
 * Run: java stubs/ChatCompletionsStub.java 18080
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class ChatCompletionsStub {

    private static final AtomicLong ids = new AtomicLong();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/chat/completions", ChatCompletionsStub::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("chat-completions stand-in listening on 127.0.0.1:" + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "application/json", error("Only POST is allowed"));
                return;
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // Any non-blank bearer value is accepted here, whereas the OpenAI API also rejects
            // keys it does not recognise, with status 401.
            if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).isBlank()) {
                send(exchange, 401, "application/json", error("You didn't provide an API key."));
                return;
            }
            Map<?, ?> request;
            try {
                request = (Map<?, ?>) new Json(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).value();
            } catch (RuntimeException e) {
                send(exchange, 400, "application/json", error("We could not parse the JSON body of your request."));
                return;
            }
            Object messages = request.get("messages");
            if (!(messages instanceof List) || ((List<?>) messages).isEmpty()) {
                send(exchange, 400, "application/json", error("'messages' is a required property"));
                return;
            }
            List<?> list = (List<?>) messages;
            Object last = ((Map<?, ?>) list.get(list.size() - 1)).get("content");
            // The reply repeats the last message instead of generating text.
            String answer = last == null ? "" : last.toString();
            // The model is only copied into the reply, so any name passes, whereas the OpenAI API
            // refuses models that do not exist.
            String model = String.valueOf(request.get("model"));
            String id = "chatcmpl-" + ids.incrementAndGet();
            if (Boolean.TRUE.equals(request.get("stream"))) {
                StringBuilder body = new StringBuilder();
                for (String word : answer.split("(?<= )")) {
                    body.append("data: {\"id\":").append(quote(id)).append(",\"object\":\"chat.completion.chunk\",\"model\":")
                            .append(quote(model)).append(",\"choices\":[{\"index\":0,\"delta\":{\"content\":")
                            .append(quote(word)).append("}}]}\n\n");
                }
                body.append("data: [DONE]\n\n");
                // The whole stream is built first and sent with a fixed length, so all chunks
                // arrive at once. The OpenAI API sends chunks as they are generated, starting with
                // a role delta and ending with a finish_reason, both of which are missing here.
                send(exchange, 200, "text/event-stream", body.toString());
            } else {
                // Usage counts whitespace-separated words, not the tokens the OpenAI API counts.
                int promptWords = 0;
                for (Object message : list) {
                    Object content = ((Map<?, ?>) message).get("content");
                    promptWords += content == null ? 0 : content.toString().split("\\s+").length;
                }
                int answerWords = answer.split("\\s+").length;
                send(exchange, 200, "application/json", "{\"id\":" + quote(id) + ",\"object\":\"chat.completion\",\"model\":"
                        + quote(model) + ",\"choices\":[{\"index\":0,\"message\":{\"role\":\"assistant\",\"content\":"
                        + quote(answer) + "},\"finish_reason\":\"stop\"}],\"usage\":{\"prompt_tokens\":" + promptWords
                        + ",\"completion_tokens\":" + answerWords + ",\"total_tokens\":" + (promptWords + answerWords) + "}}");
            }
        }
    }

    private static String error(String message) {
        return "{\"error\":{\"message\":" + quote(message) + ",\"type\":\"invalid_request_error\"}}";
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String quote(String text) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c < 0x20 || c > 0x7e) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    /** A small JSON reader: objects become maps, arrays lists, numbers doubles. */
    private static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') {
                    i++;
                    return map;
                }
                do {
                    skip();
                    String key = string();
                    skip();
                    expect(':');
                    map.put(key, value());
                    skip();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') {
                    throw new IllegalArgumentException("bad object at " + i);
                }
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') {
                    i++;
                    return list;
                }
                do {
                    list.add(value());
                    skip();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') {
                    throw new IllegalArgumentException("bad array at " + i);
                }
                return list;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            return Double.parseDouble(s.substring(start, i));
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            char c;
            while ((c = s.charAt(i++)) != '"') {
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: sb.append(e);
                    }
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) {
                throw new IllegalArgumentException("expected " + c + " at " + (i - 1));
            }
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }
    }
}

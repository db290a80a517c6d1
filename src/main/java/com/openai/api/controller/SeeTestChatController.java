/*
 * Test and helper endpoints under /api/chat. sendText forwards one user message to the configured
 * chat-completions URL with streaming on. It reads the returned event lines on a new thread and
 * passes each text fragment to the browser through an SseEmitter. subscribe sends three fixed
 * events and completes at once, and getTokensByKeys returns paged token-usage data for the given
 * keys from ChatService.
 */
package com.openai.api.controller;

import cn.hutool.core.io.IoUtil;
import cn.hutool.http.Header;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.openai.api.dto.BaseResultDTO;
import com.openai.api.dto.TokensDTO;
import com.openai.api.emitter.MySseEmitter;
import com.openai.api.service.ChatService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@CrossOrigin // 设置跨域
@Controller
@RequestMapping("/api/chat")
public class SeeTestChatController {

    private static final Logger log = LoggerFactory.getLogger(SeeTestChatController.class);

    @Autowired
    private ChatService chatService;

    /**
     * The upstream base URL comes from this property, and /v1/chat/completions is added to it
     * below.
     */
    @Value("${send-text.ai-url}")
    private String sendTextAiUrl;

    /**
     * Sent upstream as a Bearer token, and never taken from the incoming request.
     */
    @Value("${send-text.api-key}")
    private String sendTextApiKey;

    @GetMapping("/sendText")
    public SseEmitter sendText(@RequestParam("content") String content,
                               HttpServletRequest request, HttpServletResponse response) {

        request.getHeader(Header.AUTHORIZATION.getValue());

        SseEmitter sseEmitter = new SseEmitter(560000L);

        // A new thread is started for every request, with no pool, so the emitter can be returned
        // before any upstream work begins.
        new Thread(() -> {
            try {
                // Both callbacks only print to standard output, on timeout or on completion.
                sseEmitter.onTimeout(() -> System.out.println("超时"));
                sseEmitter.onCompletion(() -> System.out.println("完成！！！"));

                boolean isOk = true;

                String oldToken = null;

                StringBuffer stringBuffer = new StringBuffer(); // 存储聊天数据

                HttpURLConnection connection = null;
                InputStream is = null;
                BufferedReader br = null;
                String result = null;

                // 创建请求参数
                JSONObject json = new JSONObject();
                // The model is fixed, and stream=true makes the upstream reply as SSE lines of the
                // form data: {json}, ending with data: [DONE].
                json.put("model", "gpt-3.5-turbo"); // 模型
                json.put("stream", true); // 是否开启流
                // Exactly one user message is sent, with no earlier turns or system message.
                JSONArray messages = new JSONArray();
                JSONObject user = new JSONObject();
                user.put("role", "user");
                user.put("content", content);
                messages.add(user);

                json.put("messages", messages);

                try {
                    URL url = new URL(sendTextAiUrl + "/v1/chat/completions");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Authorization", "Bearer " + sendTextApiKey);
                    connection.setRequestMethod("POST");
                    // Both timeouts are 300000 ms, five minutes; a read that waits that long
                    // throws SocketTimeoutException, an IOException handled below.
                    connection.setConnectTimeout(300000);
                    connection.setReadTimeout(300000);
                    connection.connect();

                    // The body is written as UTF-8 and the writer is closed before
                    // getResponseCode, which sends the request and waits for the status.
                    OutputStreamWriter osw = new OutputStreamWriter(connection.getOutputStream(), "utf-8");
                    osw.write(json.toJSONString());
                    osw.flush();
                    osw.close();

                    // Any status other than 200 sends a single busy message to the client instead
                    // of the upstream body.
                    if (connection.getResponseCode() == 200) {
                        is = connection.getInputStream();
                        br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

                        StringBuffer sbf = new StringBuffer();

                        String temp = null;

                        while ((temp = br.readLine()) != null) {
                            sbf.append(temp);
                            // Blank separator lines and the [DONE] terminator are skipped; every
                            // other line is treated as carrying the data: prefix.
                            if (StringUtils.isNotBlank(temp) && !"data: [DONE]".equals(temp)) {
                                // Splitting "data: {...}" on the prefix gives an empty first
                                // element and the JSON as split[1]. A line without the prefix
                                // gives only one element and throws
                                // ArrayIndexOutOfBoundsException, which the outer catch handles.
                                String[] split = temp.split("data: ");
                                JSONObject jsonObject = JSONObject.parseObject(split[1]);

                                // An error object in a chunk sends one busy message and breaks the
                                // loop, after which complete() still runs.
                                JSONObject error = jsonObject.getJSONObject("error");
                                if (error != null) { // 如果出现异常，跳出
                                    JSONObject resultJson = new JSONObject();
                                    resultJson.put("content", "系统繁忙，请稍后再试！");
                                    resultJson.put("code", 500);
                                    sseEmitter.send(resultJson.getString("content"));
                                    break;
                                }
                                // Reads the first choice's delta.content; chunks carrying only a
                                // role or a finish reason have no content, so message is null and
                                // the blank check drops it.
                                JSONArray choices = jsonObject.getJSONArray("choices");
                                JSONObject choice = choices.getJSONObject(0);
                                JSONObject delta = choice.getJSONObject("delta");
                                String message = delta.getString("content");

                                JSONObject resultJson = new JSONObject();
                                resultJson.put("content", message);
                                if (StringUtils.isNotBlank(message)) {
                                    log.info(message);
                                    // Each non-blank fragment is pushed as its own SSE data event
                                    // as soon as it is parsed.
                                    sseEmitter.send(message);
                                    stringBuffer.append(message);
                                }

                            }
                        }
                    } else {
                        sseEmitter.send("系统繁忙，请稍后再试！");
                    }

                    // Reached after the loop ends or after the non-200 message, and it closes the
                    // stream normally.
                    sseEmitter.complete();

                } catch (IOException e) {
                    e.printStackTrace();
                    // I/O failures end the emitter with the error; these include a send failing
                    // after the client has gone.
                    sseEmitter.completeWithError(e);
                } finally {
                    // IoUtil.close ignores null, so this cleanup runs safely both after success
                    // and after an IOException thrown before the reader existed.
                    IoUtil.close(br);
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            } catch (Exception e) {
                // Catches non-I/O failures, such as JSON parsing errors or the missing-prefix
                // index error.
                e.printStackTrace();
                sseEmitter.completeWithError(e);
            }
        }).start();

        // Returned before the thread sends anything; Spring keeps the response open until complete
        // or completeWithError is called.
        return sseEmitter;
    }


    /**
     * All three sends and complete happen before the emitter is returned; Spring's emitter buffers
     * them and writes them once the response is set up.
     */
    @GetMapping(path = "/subscribe")
    public MySseEmitter push(String id) throws IOException, IllegalAccessException, InstantiationException {

        MySseEmitter sseEmitter = new MySseEmitter(560000L);

        // The first event is built with the event builder and holds only a data field, while the
        // next two are plain strings.
        MySseEmitter.SseEventBuilder newData = MySseEmitter.event().data("最新数据");
        sseEmitter.send(newData);

        sseEmitter.send("ChatGPT数据");

        sseEmitter.send("==================");
        sseEmitter.complete();

        return sseEmitter;
    }

    /**
     * 根据获取渠道秘钥最新的use数据
     * @param keys
     * @return
     */
    @GetMapping("/getTokensByKeys")
    @ResponseBody
    public BaseResultDTO<TokensDTO> getTokensByKeys(@RequestParam("keys") String keys,
                                          @RequestParam(value = "pageNum", required = false, defaultValue = "1") Integer pageNum,
                                          @RequestParam(value = "pageSize", required = false, defaultValue = "10") Integer pageSize) {
        // keys is passed on as one raw string; any splitting into separate keys happens inside
        // ChatService.
        TokensDTO tokensDTO = chatService.getTokensByKeys(keys, pageNum, pageSize);
        return BaseResultDTO.success(tokensDTO);
    }

    /**
     * A standalone main that prints a sample named SSE event builder as JSON using Hutool; it is
     * not mapped to any endpoint.
     */
    public static void main(String[] args) {
        SseEmitter.SseEventBuilder newData = SseEmitter.event().name("finish").id("6666").data("哈哈");
        System.out.println(JSONUtil.toJsonStr(newData));
    }
}

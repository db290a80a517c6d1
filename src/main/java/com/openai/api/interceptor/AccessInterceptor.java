/*
 * Spring MVC interceptor that decides whether a request may reach its handler. It first clears the
 * thread's session, then lets through CORS preflight, dev-server sockjs calls, static or root
 * paths and the whitelisted paths without a token. Any other request needs an Authorization header
 * whose token maps to a Merchant JSON stored in Redis; that merchant becomes the thread's
 * SessionInfo in GlobalSession. Otherwise it writes a 401 result body and stops the request.
 */
package com.openai.api.interceptor;

import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.openai.api.constant.SystemConstant;
import com.openai.api.domain.Merchant;
import com.openai.api.dto.BaseResultDTO;
import com.openai.api.utils.RedisUtil;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * 拦截器
 */
public class AccessInterceptor implements HandlerInterceptor {

    private static final Logger log = LoggerFactory.getLogger(AccessInterceptor.class);

    private RedisUtil redisUtil;

    public AccessInterceptor(RedisUtil redisUtil){
        this.redisUtil = redisUtil;
    }

    /**
     * Whitelist matched by matchesPath, so each entry also covers its sub-paths:
     * "/api/test/printName/111" passes through "/api/test".
     */
    public static List<String> urlList = ListUtil.list(false,
            "/api/test",
            "/v1/chat/completions",
            "/api/chat/getTokensByKeys",
            "/api/account/register",
            "/api/account/login",
            "/api/key/getPrivateKeyPrice");

    /**
     * Manual check that prints whether the sample full URL contains the first whitelist entry,
     * using a substring test rather than the path match preHandle uses.
     */
    public static void main(String[] args) {
        String requestUrl = "http://localhost:8080/api/test/printName/111";
        // 仅检查第一个放行地址
        Iterator<String> iterator = urlList.iterator();
        if (iterator.hasNext()) {
            String url = iterator.next();
            boolean contains = StrUtil.contains(requestUrl, url);
            System.out.println(contains);
        }
        System.out.println("=============");
    }

    @Override
    public boolean preHandle(HttpServletRequest request,
                             HttpServletResponse response,
                             Object handler) throws Exception {
        // Done before any early return, so a whitelisted request finds no session and the
        // GlobalSession getters give their defaults; restoreSession also expects the slot to be
        // empty.
        GlobalSession.removeThreadLocal(); // 线程复用，先清除上一次请求的会话
        String requestUrl = request.getRequestURL().toString();
        log.info("=== 请求的url:{} ===", requestUrl);
        // Built from the servlet path and path info, so the context path and query string never
        // take part in the checks below.
        String requestPath = getRequestPath(request);
        String method = request.getMethod();
        // Preflight requests carry no Authorization header, so they must pass before the token
        // check.
        if("OPTIONS".equals(method)){
            return true;
        }

        // vue开发环境的sockjs请求放行
        if(requestPath.contains("/sockjs-node")){
            return true;
        }


        // The contains tests match anywhere in the path, so any path containing "/static/" passes.
        if(requestPath.equals("/") || requestPath.endsWith("/error")
                || requestPath.contains("/static/") || requestPath.contains("/static/css/")
                || requestPath.contains("/static/js/") || requestPath.endsWith("/favicon.ico")
                || requestPath.endsWith("/dist") || requestPath.endsWith("index.html")){
            return true;
        }

		for (String url : urlList) {
			if(matchesPath(requestPath, url)){
				return true;
			}
		}

        String authorization = request.getHeader("Authorization");
        log.info("=== token present:{} ===", StrUtil.isNotBlank(authorization));
        if(StrUtil.isNotBlank(authorization)){
            // The first seven characters are dropped without checking that they are "Bearer ", and
            // a header shorter than seven characters throws here.
            authorization = authorization.substring("Bearer ".length());
            String key = SystemConstant.USERTOKEN+authorization;
            // A blank or missing Redis value, such as an expired login, falls through to the 401
            // response.
            String userMessage = redisUtil.get(key);
            if(StrUtil.isNotBlank(userMessage)){
                Merchant merchant = JSON.parseObject(userMessage, Merchant.class);
                SessionInfo sessionInfo = new SessionInfo();
                sessionInfo.setUserId(merchant.getId());
                sessionInfo.setUserName(merchant.getUsername());
                // The token is stored without its "Bearer " prefix, the same form used in the
                // Redis key.
                sessionInfo.setToken(authorization);
                GlobalSession.restoreSession(sessionInfo);
                return true;
            }
        }

        // The HTTP status is not set here; the 401 appears only in the JSON result body.
        response.setContentType("text/html; charset=UTF-8");
        PrintWriter writer = response.getWriter();
        BaseResultDTO<Object> baseResultDTO = BaseResultDTO.error(401,"登录信息已过期，请重新登录！");
        writer.write(JSON.toJSONString(baseResultDTO));
        writer.close();
        writer.flush();
        return false; // 需要登录
    }

    /**
     * Example: servlet path "/api" with path info "/chat" gives "/api/chat"; a null servlet path
     * counts as empty.
     */
    private static String getRequestPath(HttpServletRequest request) {
        String path = request.getServletPath();
        if (path == null) {
            path = "";
        }
        String pathInfo = request.getPathInfo();
        return pathInfo == null ? path : path + pathInfo;
    }

    /**
     * Requires an exact match or the entry plus "/", so "/api/testing" does not match "/api/test".
     */
    private static boolean matchesPath(String path, String url) {
        return path.equals(url) || path.startsWith(url + "/");
    }
}

/*
 * Stands in for the sign-in service in front of the web services: a servlet filter that copies the
 * claims of the bearer token's payload (the middle, base64url part of a JWT) into request
 * attributes of the same names, so claim "id" becomes attribute "id". It checks no signature.
 */
package stubs.signin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInFilter implements Filter {

	private static final String BEARER = "Bearer ";

	// init and destroy are written out: Jetty 9.4 runs on a servlet API with no defaults for them
	@Override
	public void init(FilterConfig filterConfig) {
	}

	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		String header = ((HttpServletRequest) request).getHeader("Authorization");
		if (header != null && header.regionMatches(true, 0, BEARER, 0, BEARER.length())) {
			String[] parts = header.substring(BEARER.length()).trim().split("\\.");
			if (parts.length > 1) {
				try {
					JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
					for (String name : claims.keySet()) {
						request.setAttribute(name, claims.get(name));
					}
				} catch (IllegalArgumentException | JSONException e) {
					// not a token this stand-in can read: the request goes on with no claims
				}
			}
		}
		chain.doFilter(request, response);
	}
}

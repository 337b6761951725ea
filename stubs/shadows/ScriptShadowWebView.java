package shadows;

import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the browser engine behind WebView, which Robolectric does not run: a shadow that
 * runs a loaded page's inline scripts in Rhino, on a thread of its own as a WebView calls its
 * interfaces. The page sees navigator (user agent from the view's settings, the default locale),
 * screen (the display in dp) and each added interface's @JavascriptInterface methods. Tests only;
 * registered in robolectric.properties.
 */
@Implements(WebView.class)
public class ScriptShadowWebView extends ShadowWebView {
	private static final Pattern SCRIPT = Pattern.compile("<script>(.*?)</script>", Pattern.DOTALL);

	@RealObject private WebView realView;
	private final Map<String, Object> interfaces = new HashMap<>();

	@Implementation
	@Override
	protected void addJavascriptInterface(Object object, String name) {
		super.addJavascriptInterface(object, name);
		interfaces.put(name, object);
	}

	@Implementation
	@Override
	protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType,
			String encoding, String historyUrl) {
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
		String userAgent = realView.getSettings().getUserAgentString();
		DisplayMetrics metrics = realView.getResources().getDisplayMetrics();
		Map<String, Object> added = new HashMap<>(interfaces);
		new Thread(() -> run(data, userAgent, metrics, added), "JavaBridge").start();
	}

	private static void run(String page, String userAgent, DisplayMetrics metrics,
			Map<String, Object> added) {
		Context cx = Context.enter();
		try {
			Scriptable scope = cx.initStandardObjects();
			Scriptable navigator = cx.newObject(scope);
			ScriptableObject.putProperty(navigator, "userAgent", userAgent);
			ScriptableObject.putProperty(navigator, "language", Locale.getDefault().toLanguageTag());
			ScriptableObject.putProperty(scope, "navigator", navigator);
			Scriptable screen = cx.newObject(scope);
			ScriptableObject.putProperty(screen, "width", (int) (metrics.widthPixels / metrics.density));
			ScriptableObject.putProperty(screen, "height", (int) (metrics.heightPixels / metrics.density));
			ScriptableObject.putProperty(scope, "screen", screen);
			for (Map.Entry<String, Object> entry : added.entrySet()) {
				Scriptable bridge = cx.newObject(scope);
				for (Method method : entry.getValue().getClass().getMethods()) {
					if (method.isAnnotationPresent(JavascriptInterface.class)) {
						ScriptableObject.putProperty(bridge, method.getName(),
								new JavaMethod(entry.getValue(), method));
					}
				}
				ScriptableObject.putProperty(scope, entry.getKey(), bridge);
			}
			Matcher script = SCRIPT.matcher(page);
			// Only bare <script> tags run, and an error stops all later blocks; a browser also
			// runs tags with attributes and goes on to the next block after an error.
			while (script.find()) {
				cx.evaluateString(scope, script.group(1), "page", 1, null);
			}
		} catch (RhinoException e) {
			// As in a browser, an uncaught error stops the script and reaches only the console.
			System.err.println("page script: " + e.getMessage());
		} finally {
			Context.exit();
		}
	}

	/** A @JavascriptInterface method as the page calls it. */
	private static final class JavaMethod extends BaseFunction {
		private final Object target;
		private final Method method;

		JavaMethod(Object target, Method method) {
			this.target = target;
			this.method = method;
			method.setAccessible(true);
		}

		@Override
		public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
			Class<?>[] types = method.getParameterTypes();
			Object[] values = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				values[i] = Context.jsToJava(i < args.length ? args[i] : Undefined.instance, types[i]);
			}
			try {
				Object result = method.invoke(target, values);
				return result == null ? Undefined.instance : Context.javaToJS(result, scope);
			} catch (ReflectiveOperationException e) {
				throw Context.throwAsScriptRuntimeEx(e);
			}
		}
	}
}

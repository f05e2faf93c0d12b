/*
 * Lets the applet tests run an applet with no browser: one dynamic proxy is both its stub and its
 * context, answering from params and docBase and adding each status string to status, and a Frame
 * with addNotify makes the applet displayable so that createImage works.
 */
package egan.applets;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.Toolkit;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Map;

/** The host's part for tests: an applet stub and context, and a Frame that makes the applet displayable. */
class Host {
  static <T extends Applet> T host(T applet, int w, int h, Map<String, String> params, URL docBase, List<String> status) {
    Object host = Proxy.newProxyInstance(Host.class.getClassLoader(), new Class<?>[] { AppletStub.class, AppletContext.class },
        (proxy, m, args) -> {
          switch (m.getName()) {
            case "getParameter": return params.get((String) args[0]);
            case "getDocumentBase": case "getCodeBase": return docBase;
            // Returning the proxy itself routes the context's calls, such as showStatus, through
            // this same handler.
            case "getAppletContext": return proxy;
            case "getImage": return Toolkit.getDefaultToolkit().createImage((URL) args[0]);
            case "showStatus": status.add((String) args[0]); return null;
            case "isActive": return true;
            default: return null;
          }
        });
    applet.setStub((AppletStub) host);
    Frame f = new Frame();
    f.add(applet);
    f.addNotify();
    applet.setSize(w, h);
    return applet;
  }
}

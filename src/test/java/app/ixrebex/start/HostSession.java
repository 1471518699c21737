package app.ixrebex.start;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.ixrebex.stubs.UpdateStub;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command's session: reads the options and steps (README.md, "Start the app"), runs them
 * through the Host and prints what shows after each. Not a test (surefire does not pick it up);
 * AppStart runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class HostSession {
    static final String ARGS_PROPERTY = "ixrebex.start.args";
    /** The fields of the answers so far, each from the latest answer that has it. */
    private static final JSONObject answers = new JSONObject();

    @Test
    public void run() throws Exception {
        Host host = new Host();
        String raw = System.getProperty(ARGS_PROPERTY, "");
        List<String> args = raw.isEmpty() ? new ArrayList<>() : Arrays.asList(raw.split("\u0001"));
        Intent launch = host.launcherIntent();
        boolean launched = false;
        for (int i = 0; i < args.size(); i++) {
            String arg = args.get(i);
            // What the user sets on the device, before the launch or between steps.
            switch (arg) {
                case "--grant-location": host.grantLocation(); continue;
                case "--mock-app": host.chooseMockApp(true); continue;
                case "--overlay": host.allowOverlay(); continue;
                case "--clipboard": host.setClipboard(args.get(++i)); continue;
                case "--installed": host.install(args.get(++i)); continue;
            }
            if (!launched) {
                switch (arg) {
                    case "--timezone": host.setTimeZone(args.get(++i)); continue;
                    case "--place": host.setPlace(args.get(++i)); continue;
                    case "--uri": launch.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link(args.get(++i)))); continue;
                    case "--activity":
                    case "--service": launch = new Intent().setClassName("app.ixrebex", host.qualify(args.get(++i))); continue;
                    case "--action": launch.setAction(args.get(++i)); continue;
                    case "--extra": putExtra(launch, args.get(++i)); continue;
                    case "--release": UpdateStub.record = new File(args.get(++i)); continue;
                    default:
                        launch(host, launch);
                        launched = true;
                }
            }
            i = step(host, args, i);
        }
        if (!launched) launch(host, launch);
        host.screenshot(new File("target/start-screenshot.png"));
    }

    private static void launch(Host host, Intent launch) throws Exception {
        host.launch(launch);
        host.report("launch " + Host.describe(launch));
    }

    private static int step(Host host, List<String> args, int i) throws Exception {
        String arg = args.get(i);
        switch (arg) {
            case "--api":
                // "[METHOD ]PATH"; {{a.0.b}} in PATH or BODY takes field a.0.b of the answers so far.
                String[] call = fill(args.get(i + 1)).split(" ", 2);
                String answer = call.length == 2 ? host.callPage(call[0], call[1], fill(args.get(i + 2))) : host.callPage(call[0], fill(args.get(i + 2)));
                System.out.println("answer: " + answer);
                JSONObject fields = answer.startsWith("{") ? new JSONObject(answer) : new JSONObject();
                for (java.util.Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    answers.put(key, fields.get(key));
                }
                host.report("page calls " + args.get(i + 1));
                return i + 2;
            case "--tap":
                host.tap(args.get(i + 1));
                host.report("tap \"" + args.get(i + 1) + "\"");
                return i + 1;
            case "--long-press":
                host.longPress(args.get(i + 1));
                host.report("long press \"" + args.get(i + 1) + "\"");
                return i + 1;
            case "--type":
                host.type(args.get(i + 1));
                host.report("type \"" + args.get(i + 1) + "\"");
                return i + 1;
            case "--choose":
                host.choose(args.get(i + 1));
                host.report("choose \"" + args.get(i + 1) + "\"");
                return i + 1;
            case "--slide":
                host.slide(args.get(i + 1));
                host.report("slide to \"" + args.get(i + 1) + "\"");
                return i + 1;
            case "--drag":
                host.drag(args.get(i + 1), Float.parseFloat(args.get(i + 2)), Float.parseFloat(args.get(i + 3)), Double.parseDouble(args.get(i + 4)));
                host.report("drag \"" + args.get(i + 1) + "\"");
                return i + 4;
            case "--new-intent":
                host.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link(args.get(i + 1)))));
                host.report("link " + args.get(i + 1));
                return i + 1;
            case "--page-link":
                host.pageLink(args.get(i + 1));
                host.report("page link " + args.get(i + 1));
                return i + 1;
            case "--permissions":
                host.answerPermissions(args.get(i + 1).equals("allow"));
                host.report("permissions " + args.get(i + 1));
                return i + 1;
            case "--send":
                Intent sent = new Intent(args.get(i + 2));
                int last = i + 2;
                for (; last + 2 < args.size() && args.get(last + 1).equals("--extra"); last += 2) putExtra(sent, args.get(last + 2));
                host.send(args.get(i + 1), sent);
                host.report("intent " + args.get(i + 2));
                return last;
            case "--fix":
            case "--mock-fix":
                String[] at = args.get(i + 1).split(",");
                host.fix(Double.parseDouble(at[0]), Double.parseDouble(at[1]), arg.equals("--mock-fix"));
                host.report((arg.equals("--fix") ? "GPS fix " : "mock fix ") + args.get(i + 1));
                return i + 1;
            case "--log":
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(args.get(i + 1))) System.out.println("log: " + item.msg);
                return i + 1;
            case "--kill":
                host.kill(args.get(i + 1));
                host.report("the system ends " + args.get(i + 1));
                return i + 1;
            case "--restart":
                host.restart(args.get(i + 1));
                host.report("the system restarts " + args.get(i + 1));
                return i + 1;
            case "--tap-notification":
                host.tapNotification(args.get(i + 1));
                host.report("tap notification \"" + args.get(i + 1) + "\"");
                return i + 1;
            case "--back":
                host.back();
                host.report("back");
                return i;
            case "--pause-resume":
                host.pauseResume();
                host.report("leave and come back");
                return i;
            case "--wait":
                host.settle(Double.parseDouble(args.get(i + 1)));
                host.report("after " + args.get(i + 1) + " s");
                return i + 1;
            case "--release":
                UpdateStub.record = new File(args.get(i + 1));
                return i + 1;
            case "--later":
                host.later(Double.parseDouble(args.get(i + 1)));
                host.report("device clock " + args.get(i + 1) + " s later");
                return i + 1;
            case "--screenshot":
                host.screenshot(new File(args.get(i + 1)));
                return i + 1;
            default:
                throw new IllegalArgumentException("unknown step " + arg);
        }
    }

    /** {share} in a link stands for the route-sharing stand-in's address. */
    private static String link(String uri) {
        return uri.replace("{share}", System.getProperty("ixrebex.share.url"));
    }

    private static String fill(String text) throws Exception {
        Matcher field = Pattern.compile("\\{\\{([\\w.]+)}}").matcher(text);
        StringBuffer out = new StringBuffer();
        while (field.find()) {
            Object value = answers;
            for (String key : field.group(1).split("\\.")) {
                value = value instanceof JSONArray ? ((JSONArray) value).get(Integer.parseInt(key)) : ((JSONObject) value).get(key);
            }
            field.appendReplacement(out, Matcher.quoteReplacement(String.valueOf(value)));
        }
        return field.appendTail(out).toString();
    }

    private static void putExtra(Intent intent, String pair) {
        String key = pair.substring(0, pair.indexOf('='));
        String value = pair.substring(pair.indexOf('=') + 1);
        if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
        else if (value.matches("-?\\d+")) intent.putExtra(key, Integer.parseInt(value));
        else if (value.matches("-?\\d+\\.\\d+")) intent.putExtra(key, Double.parseDouble(value));
        else intent.putExtra(key, value);
    }
}

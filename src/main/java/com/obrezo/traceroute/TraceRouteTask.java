/*
 * Runs one traceroute step off the calling thread. It pings the target with a limited TTL and
 * reads from the ping output which address answered. If that address is an intermediate router, it
 * pings that router again without a TTL limit to measure its round-trip time. The system ping
 * command runs as a child process, and its text output is parsed with regular expressions. The
 * outcome reaches the callback on the thread that built the task, tagged with the TTL that was
 * probed.
 */
package com.obrezo.traceroute;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TraceRouteTask extends UnityAsyncTask<Void, TraceRouteResult> {
    private static final boolean LOG_ENABLE = false;
    private static final String TAG = "Unity";
    // 核心参数 COUNT 控制每个 Hop 发送的 Ping 包数量，影响测量精度和延迟。
    private final int COUNT = 2;
    
    // 核心参数 TIMEOUT 控制每个 Ping 请求的超时时间（秒），影响无响应 Hop 的判定速度
    private final int TIMEOUT = 1;

    private final String _ip;
    private final int _ttl;
    private final TraceRouteCallback _callback;

    public TraceRouteTask(String ip, int ttl, TraceRouteCallback callback) {
        this._ip = ip;
        this._ttl = ttl;
        this._callback = callback;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected TraceRouteResult doInBackground(Void... objects) {
        // Probe the target with the requested TTL; a router that drops the packet when its TTL
        // runs out replies with a time-exceeded message naming itself.
        ReturnResult returnResult = nativePingHandler(_ip, COUNT, _ttl, TIMEOUT);
        Log(String.format("!!! returnResult IsSuccess: %b, Result: %s", returnResult.IsSuccess, returnResult.Result));
        // False here only means ping could not be started or read, not that no reply came; the
        // error text ends the trace.
        if(!returnResult.IsSuccess)
            return new TraceRouteResult(returnResult.Result, true, "*", "*");

        String pingResult = returnResult.Result;

        String hopInfo = nativeGetHopIPv4(pingResult);
        Log(String.format("!!! hopInfo: %s", hopInfo));

        // 定义一个支持Multiline的RegEx来匹配rtt值
        Pattern pattern = Pattern.compile("(?i)^.*rtt.*=\\s*(.*)$", Pattern.MULTILINE);

        // 跳点即目标IP时表示已到达终点
        if(hopInfo.equals(_ip)) {
            // Destination reached, so the time comes from this ping's summary: a line "rtt
            // min/avg/max/mdev = 1.2/1.5/1.8/0.3 ms" yields "1.2/1.5/1.8/0.3 ms", because the
            // greedy ".*=" consumes up to the line's last "=".
            String rttInfo = extractRttValues(pingResult, pattern);
            Log(String.format("!!! rttInfo: %s", rttInfo));
            return new TraceRouteResult("", true, hopInfo, rttInfo);
        }

        if (IsHopInfoValid(hopInfo)) {
            // TTL 0 makes nativePingHandler omit -t, so this ping carries the default TTL and
            // measures the router directly.
            ReturnResult reachableHop = nativePingHandler(hopInfo, COUNT, 0, TIMEOUT);
            if (reachableHop.IsSuccess) {
                pingResult = reachableHop.Result;
                
                // 提取rtt值
                String rttInfo = extractRttValues(pingResult, pattern);
                Log(String.format("!!! rttInfo: %s", rttInfo));
                
                // IsEnd stays false because the responder is an intermediate hop, not the target.
                return new TraceRouteResult("", false, hopInfo, rttInfo);
            } else
                return new TraceRouteResult("", false, hopInfo, "*");
        } else {
            // No responder address was found, so both fields are unknown, but the trace is not
            // ended.
            return new TraceRouteResult("", false, "*", "*");
        }

    }

    // 定义一个函数来判断是否是未知的跳板IP
    private boolean IsHopInfoValid(String hopInfo) {
        if (TextUtils.isEmpty(hopInfo))
            return false;
        if(hopInfo.equals("*"))
            return false;

        return true;
    }

    /**
     * Returns stdout followed by stderr of ping. IsSuccess is true whenever the process ran and
     * its output was read, whatever ping's exit status; only an exception gives false with the
     * exception text.
     */
    private ReturnResult nativePingHandler(String ip, int count, int ttl, int timeout) {
        // 执行 ping 命令
        Process process = null;
        StringBuilder output = null;
        BufferedReader stdInput = null;
        BufferedReader stdError = null;
        try {
            // A host beginning with "-" is rejected so ping cannot parse it as an option.
            if (ip == null || ip.trim().isEmpty() || ip.trim().startsWith("-"))
                throw new IllegalArgumentException("Invalid host: " + ip);
            List<String> command = new ArrayList<>();
            command.add("ping");
            // -n keeps addresses numeric, which the digits-and-dots pattern in nativeGetHopIPv4
            // relies on.
            command.add("-n");
            command.add("-c");
            command.add(String.valueOf(count));
            command.add("-W");
            command.add(String.valueOf(timeout));
            if(ttl != 0) {
                command.add("-t");
                command.add(String.valueOf(ttl));
            }
            command.add(ip.trim());
            Log("!!! command: " + TextUtils.join(" ", command));
            process = Runtime.getRuntime().exec(command.toArray(new String[0]));
            process.waitFor();
            stdInput = new BufferedReader(new
                    InputStreamReader(process.getInputStream()));
            stdError = new BufferedReader(new
                    InputStreamReader(process.getErrorStream()));
            output = new StringBuilder();
            StringBuilder errorOutput = new StringBuilder();
            String line;
            while ((line = stdInput.readLine()) != null) {
                output.append(line).append("\n");
            }

            while ((line = stdError.readLine()) != null) {
                errorOutput.append(line).append("\n");
            }
            // Error text follows the normal output, so callers parse both as one string.
            output.append(errorOutput);
            return new ReturnResult(true, output.toString());
        } catch (Exception e) {
            String errorStr = e.toString();
            android.util.Log.e(TAG, errorStr);
            return new ReturnResult(false, errorStr);
        } finally {
            SafeClose(stdInput);
            SafeClose(stdError);
        }
    }

    private void SafeClose(BufferedReader reader) {
        try {
            if(reader != null)
                reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String nativeGetHopIPv4(String outputStr) {
        Pattern timeExceededPattern = Pattern.compile("(?i).*exceeded.*");
        Pattern unreachablePattern = Pattern.compile("(?i).*unreachable.*");
        // Only digits and dots are captured, so the match stops at a trailing colon and IPv6
        // addresses never match.
        Pattern ipPattern = Pattern.compile("(?i)from\\s+([\\d.]+)");

        String[] lines = outputStr.split("\n");

        List<String> timeExceededLines = new ArrayList<>();
        for (String line : lines) {
            Matcher matcher = timeExceededPattern.matcher(line);
            if (matcher.find()) {
                timeExceededLines.add(line);
            }
        }

        for (String line : timeExceededLines) {
            Matcher matcher = ipPattern.matcher(line);
            if (matcher.find()) {
                return matcher.group(1).trim();
            }
        }

        List<String> reachableLines = new ArrayList<>();
        for (String line : lines) {
            Matcher matcher = unreachablePattern.matcher(line);
            if (!matcher.find()) {
                reachableLines.add(line);
            }
        }

        for (String line : reachableLines) {
            Matcher matcher = ipPattern.matcher(line);
            if (matcher.find()) {
                return matcher.group(1).trim();
            }
        }

        return "*";
    }

    private String extractRttValues(String pingOutput, Pattern pattern) {
        Matcher matcher = pattern.matcher(pingOutput);
        if (matcher.find()) {
            return matcher.group(1).trim();
        } else {
            return "*";
        }
    }

    @Override
    protected void onPostExecute(TraceRouteResult traceRouteResult) {
        // Runs on the handler's thread and reports the task's own _ttl, so the receiver knows
        // which hop the result describes.
        if(_callback != null)
            _callback.OnResult(traceRouteResult.ErrorStr, traceRouteResult.IsEnd, _ttl, traceRouteResult.Ip, traceRouteResult.Rtt);
    }

    private void Log(String msg) {
        if(!LOG_ENABLE)
            return;
        android.util.Log.e(TAG, msg);
    }
}

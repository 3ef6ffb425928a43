package app.ui;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import xdev.CXError;

/**
 * help class for debugging
 */
public class DebugClient {
    private int port;
    private Socket socket;
    private DataOutputStream out;
    public DebugClient(String p) {
        try {
            port = Integer.parseInt(p); // may throw NumberFormatException
            socket = new Socket("127.0.0.1", port);
            out = new DataOutputStream(socket.getOutputStream());
        } catch (Exception e) { // Socket or OutputStream constructor may throw NullPointerException, IOException, etc.
            // If parsing failed, port is still 0 in this message.
            System.out.println("cannot connect to 127.0.0.1:"+port+" - debugger disabled");
            AppMain.debugMode = false;
        }
    }
    public void sendError(CXError orig) {
        try {
            out.writeBoolean(true); // Error, not Message
            out.writeInt(orig.ident);
            out.writeUTF(orig.getAdditionalText());
            // Each optional ID is preceded by a presence flag; a function-list ID goes out as
            // type, number, page and template.
            boolean b = orig.functionListID!=null;
            out.writeBoolean(b);
            if (b) {
                out.writeByte(orig.functionListID.type);
                out.writeInt(orig.functionListID.nr);
                out.writeShort(orig.functionListID.page);
                out.writeShort(orig.functionListID.template);
            }
            b = orig.functionID!=null;
            out.writeBoolean(b);
            if (b) {
                out.writeBoolean(orig.functionID.predefined);
                // Predefined functions are sent as collection and number; others as a 64-bit hash
                // plus an optional function list.
                if (orig.functionID.predefined) {
                    out.writeShort(orig.functionID.functionCollection);
                    out.writeInt(orig.functionID.nr);
                } else {
                    out.writeLong(orig.functionID.hashID);
                    boolean c = orig.functionID.functionList!=null;
                    out.writeBoolean(c);
                    if (c) {
                        out.writeByte(orig.functionID.functionList.type);
                        out.writeInt(orig.functionID.functionList.nr);
                        out.writeShort(orig.functionID.functionList.page);
                        out.writeShort(orig.functionID.functionList.template);
                    }
                }
            }
            out.writeInt(orig.lineNr);
        } catch (IOException e) {
            // A failed write switches debug mode off, whereas sendMessage only prints the trace.
            AppMain.debugMode = false;
            e.printStackTrace();
        }
    }
    public void sendMessage(String message) {
        try {
            out.writeBoolean(false); // Message, not Error
            out.writeUTF(message);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

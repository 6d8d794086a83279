/*
 * Generic envelope for one message: a command with a path and a unique value, a result code, a
 * message text and a payload of type T. It carries data only; setting and reading the fields is
 * left to the caller.
 */
package com.misatix.displayinfo.common;

/**
 * WebSocket 通讯数据格式：{"command":{"path":…,"unique":…},"code":…,"msg":…,"data":…}
 */
public class CommonEntity<T> {
    private Command command;
    /**
     * A primitive int, so it reads as 0 when never set.
     */
    private int code;
    private String msg;
    /**
     * Typed by the caller; the envelope itself does not look inside the payload.
     */
    private T data;

    public Command getCommand() {
        return command;
    }

    public void setCommand(Command command) {
        this.command = command;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * Groups path and unique so they travel together inside one command object.
     */
    public static class Command {
        private String path;
        private String unique;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getUnique() {
            return unique;
        }

        public void setUnique(String unique) {
            this.unique = unique;
        }
    }
}

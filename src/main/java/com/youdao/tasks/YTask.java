/*
 * Defines a unit of work that reports to an Android Handler: subclasses implement run, and each
 * message from createMsg carries a type in arg1 and this task's id in arg2. Messages are dropped
 * without error when no handler has been set.
 */
package com.youdao.tasks;

import android.os.Handler;
import android.os.Message;

public abstract class YTask
{
    
    public abstract void run();
    
    /**
     * Negative, so it stays apart from the begin and end types 0x4E20 and 0x4E21 that the runner
     * puts in arg1.
     */
    public static final int NORMAL_ERROR = -1;
    
    
    private Handler mHandler = null;
    
    public void setHandler(Handler handler)
    {
        mHandler = handler;
    }
    
    private int mId = 0;

    public void setId(int id)
    {
        mId = id;
    }

    public int getId()
    {
        return mId;
    }
    
    public Handler getHandler()
    {
        return mHandler;
    }
    
    public YTask(int id)
    {
        mId = id;
    }
    
    public Message createMsg(int type)
    {
        Message msg = new Message();
        msg.arg1 = type;
        msg.arg2 = getId();
        return msg;
    }
    
    public void sentNormalError()
    {
        Message msg = createMsg(NORMAL_ERROR);
        sentMsg(msg);
    }
    
    public void sentMsg(Message msg)
    {
        if (null != mHandler)
        {
            mHandler.sendMessage(msg);
        }
    }
}

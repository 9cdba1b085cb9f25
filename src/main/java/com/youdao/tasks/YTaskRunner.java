/*
 * Runs tasks on a new background thread per call, one after another in array order, with a begin
 * message before and an end message after each run through that task's own handler. Both entry
 * points return at once, and separate calls run on separate threads at the same time.
 */
package com.youdao.tasks;

import com.youdao.common.YLog;

public class YTaskRunner
{
    public static class TaskMsgType
    {
        public static int TYPE_TASK_TYPE_BEGIN = 0x4E20;
        public static int TYPE_TASK_TYPE_END = 0x4E21;
    }
    
    private class TaskThread extends Thread
    {
        private YTask[] mTasks = null;
        
        public TaskThread(YTask[] tasks)
        {
            mTasks = tasks;
        }
        
        public void run()
        {
            // The random tag only pairs the start and done log lines of one queue, and two queues
            // may draw the same number.
            int queueId = (int) Math.round(Math.random() * 100000);
            YLog.v(String.format("run a task queue %d", queueId));
            
            if (null != mTasks)
            {
                int size = mTasks.length;
                
                for (int i = 0; i < size; i++)
                {
                    mTasks[i].sentMsg(mTasks[i].createMsg(TaskMsgType.TYPE_TASK_TYPE_BEGIN));
                    mTasks[i].run();
                    mTasks[i].sentMsg(mTasks[i].createMsg(TaskMsgType.TYPE_TASK_TYPE_END));
                }
            }
            
            YLog.v(String.format("task queue done %d", queueId));
        }
    }
    
    public void runTask(YTask task)
    {
        if (null == task)
        {
            return;
        }
        
        YTask[] tasks = new YTask[1];
        tasks[0] = task;
        TaskThread t = new TaskThread(tasks);
        t.start();
    }
    
    public void runTaskQueue(YTask[] tasks)
    {
        // A null or empty array starts no thread and sends no messages.
        if (null != tasks && tasks.length != 0)
        {
            new TaskThread(tasks).start();
        }
    }
}

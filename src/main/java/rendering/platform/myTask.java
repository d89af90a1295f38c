/*
 * Runs callbacks, either at once on the calling thread through the invokeTask variants or on a
 * freshly started thread. newTaskInNewThread keeps the thread handle so waitTask can join it.
 * dispose drops that handle, after which waitTask returns immediately. The beginTaskInNewThread
 * variants start a thread and keep no handle, so the caller cannot wait on it.
 */
package rendering.platform;

import rendering.model.mdlModel;

public class myTask
{
    /**
     * Runs the callback synchronously on the caller's thread; these overloads only forward their
     * arguments.
     */
    public static void invokeTask(taskWrapper theTask) { theTask.execute(); }
	public interface taskWrapper{ void execute(); }

	public static void invokeTask(taskWrapperParam theTask, Object theParam) { theTask.execute(theParam); }
	public interface taskWrapperParam{ void execute(Object theParam); }

	public static void invokeTask(taskWrapper2Params theTask, Object theParam1, Object theParam2) { theTask.execute(theParam1, theParam2); }
	public interface taskWrapper2Params{ void execute(Object theParam1, Object theParam2); }

	public static void invokeModelTask(taskWrapperModel theTask, mdlModel theModel) { theTask.execute(theModel); }
	public interface taskWrapperModel{ void execute(mdlModel theModel); }

    /**
     * Only drops the reference; a running thread keeps going.
     */
    public void dispose() {
        workerThread = null;
    }

    /**
     * Set only by newTaskInNewThread; null for instances made any other way, so waitTask does
     * nothing for them.
     */
    private Thread workerThread = null;

    /**
     * The thread is already started when the task object is returned.
     */
    public static myTask newTaskInNewThread(taskWrapper theTask)
    {
        myTask myTask = new myTask();
        myTask.workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                theTask.execute();
            }
        });
        myTask.workerThread.start();
        return myTask;
    }

    /**
     * Fire-and-forget: the thread reference is discarded after start.
     */
    public static void beginTaskInNewThread(taskWrapper theTask)
    {
        Thread myWorkerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                theTask.execute();
            }
        });
        myWorkerThread.start();
    }

    public static void beginTaskInNewThread(taskWrapperParam theTask, Object theParam)
    {
        Thread myWorkerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                theTask.execute(theParam);
            }
        });
        myWorkerThread.start();
    }

    /**
     * Blocks until the worker thread ends. If the wait is interrupted, the trace is printed and
     * the method returns even though the task may still be running.
     */
    public void waitTask() {
        if (workerThread != null) {
            try {
                workerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}

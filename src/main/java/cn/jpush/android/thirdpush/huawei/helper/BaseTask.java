package cn.jpush.android.thirdpush.huawei.helper;

/** A named background task: run() runs execute(). */
public abstract class BaseTask implements Runnable {
    protected String name;

    public abstract void execute();

    @Override
    public void run() {
        // There is no catch here, so an exception from execute() reaches the running thread.
        execute();
    }
}

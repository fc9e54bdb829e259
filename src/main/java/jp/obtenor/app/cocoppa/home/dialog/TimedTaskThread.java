/*
 * Subclasses supply tick(). A caller that has started the thread uses awaitFinish to keep calling
 * tick on its own thread while waiting for this thread to end.
 */
package jp.obtenor.app.cocoppa.home.dialog;

public abstract class TimedTaskThread extends Thread{

    public abstract void tick();

    // Calls tick() every 100 ms until this thread has finished.
    public void awaitFinish(String msg){

        final int longTime = 2000;
        final int shortTime = 100;
        long log = 5000;
        long tickTime = System.currentTimeMillis()+longTime;
        while(true){
            tick();

            try {
                // Waits at most 100 ms. An interrupt is swallowed, so the loop simply runs again.
                this.join(shortTime);
            } catch (InterruptedException e){}
            // A thread that was never started is not alive either, so the loop returns after a
            // single tick.
            if(!this.isAlive()){
                //join again as close to immediate
                try {
                    this.join(shortTime);
                } catch (Throwable t){}
                return;
            }
            long systime = System.currentTimeMillis();

            if(systime>=tickTime){
                tickTime = systime+log;
            }
        }
    }
}

/*
 * Waits two seconds, then calls sendLogs only if no entry was stored since this thread's
 * timestamp; an interrupt during the wait cancels sending.
 */
package k.n.log;

public class LogSubmitThread extends Thread {

	public final LogManager lc;
	public final long submitted;
	
	public LogSubmitThread(LogManager lc, long submitted) {
		this.lc = lc;
		this.submitted = submitted;
	}

    @Override
    public void run() {
		setName("W3WLogSubmitThread");
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			return;
		}
		if (this.submitted != LogManager.lastLogTime) {
			return;
		}
		lc.sendLogs();
    }
}

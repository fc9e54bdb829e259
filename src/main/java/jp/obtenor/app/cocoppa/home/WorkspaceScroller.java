/*
 * Delays page switches while something is dragged over the workspace: each setScrollTarget call
 * cancels the pending timer and restarts it, so only the last target counts. After 500 ms the
 * workspace snaps to that layout's page unless it is already showing; with a null target the wait
 * is 950 ms and the drag controller is then told about the exit.
 */
package jp.obtenor.app.cocoppa.home;

/**
 * 指定したページへ遅延してスクロールを行うクラス
 */
public class WorkspaceScroller implements TimerCallback {

	final long scrollDelay = 500;
	final long exitDelay = 500 + 450;
	final long holdDelay = 200;

	DelayedCallback scrollTimer;
	private CellLayout targetLayout;
	private Launcher launcher;

	public WorkspaceScroller(Launcher launcher) {
		super();
		this.launcher = launcher;
		scrollTimer = new DelayedCallback();
		scrollTimer.setCallback(this);
	}
	
	public void cancelScroll() {
		scrollTimer.cancel();
	}

	/**
	 * スクロールするワークスペースをセットする
	 * 
	 * @param layout スクロールするワークスペース
	 */
	public void setScrollTarget(CellLayout layout) {
		scrollTimer.cancel();
		scrollTimer.schedule(layout == null ? exitDelay : scrollDelay);
		targetLayout = layout;
	}
	
	@Override
	public void onTimeout(DelayedCallback timer) {
		if (targetLayout != null) {
			Workspace w = launcher.getWorkspace();
			int targetPage = w.indexOfChild(targetLayout);
			if (targetPage != w.getCurrentPage()) {
				w.snapToPage(targetPage);
			}
		} else {
			launcher.getDragController().onExitTimeout();
		}
	}

}

package app.ui;

import java.awt.Image;

public class AutoRefresher extends ImageCanvas implements Runnable
{
	private boolean running = true;
	
	public AutoRefresher(Control model)
	{
		super(model);
		
		// Refreshes every VALUE_58 milliseconds until release clears running, and skips a refresh
		// while loading. An interrupt just continues the loop.
		new Thread()
		{
			public void run()
			{
				while (AutoRefresher.isRunning(AutoRefresher.this))
				{
					try
					{
						if (!loading)
						{
							refresh();
						}
						Thread.sleep(AutoRefresher.this.model.getInt(IntConstants.VALUE_58));
					}
					catch (InterruptedException ex)
					{
						/* don't care */
					}
				}
			}
		}.start();
	}

	public void refresh()
	{
		// Drops the current image from the tracker and loader before clearing it.
		if (mediaTracker != null && model.getImage() != null)
		{
			mediaTracker.removeImage(model.getImage());
			AppMain.imageLoader.releaseImage(model.getImage());
			model.setImage((Image) null);
		}
		onEnabled(false);
	}

	public void release()
	{
		running = false;
		super.release();
	}
	
	static boolean isRunning(AutoRefresher r)
	{
		return r.running;
	}
}

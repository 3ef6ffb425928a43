package app.ui;

import java.awt.Image;

public class AutoRefresher extends ImageCanvas implements Runnable
{
	private boolean running = true;
	
	public AutoRefresher(Control model)
	{
		super(model);
		
		// Refreshes every REFRESH_PERIOD milliseconds until release clears running, and skips a refresh
		// while loading. A refresh and release exclude each other, and the period is read from the
		// constructor's model, which release doesn't clear. An interrupt just continues the loop.
		new Thread()
		{
			public void run()
			{
				while (running)
				{
					try
					{
						synchronized (AutoRefresher.this)
						{
							if (!loading && running)
							{
								refresh();
							}
						}
						Thread.sleep(model.getInt(IntConstants.REFRESH_PERIOD));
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

	public synchronized void release()
	{
		running = false;
		super.release();
	}
}

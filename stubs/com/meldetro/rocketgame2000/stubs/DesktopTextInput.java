/*
 * Stand-in for the platform's text input on the desktop: LWJGL3's own getTextInput only answers
 * canceled(), so this asks in a Swing dialog and hands the answer to the listener on the render
 * thread.
 */
package com.meldetro.rocketgame2000.stubs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class DesktopTextInput extends DefaultLwjgl3Input
{
	public DesktopTextInput(Lwjgl3Window window)
	{
		super(window);
	}

	@Override
	public void getTextInput(final TextInputListener listener, final String title, final String text, String hint, OnscreenKeyboardType type)
	{
		SwingUtilities.invokeLater(() -> {
			final Object answer = JOptionPane.showInputDialog(null, title, title, JOptionPane.QUESTION_MESSAGE, null, null, text);
			Gdx.app.postRunnable(() -> {
				if (answer == null)
					listener.canceled();
				else
					listener.input(answer.toString());
			});
		});
	}
}

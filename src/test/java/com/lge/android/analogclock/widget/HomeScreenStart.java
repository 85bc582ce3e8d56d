/*
 * A single scenario that drives HomeScreen the way the tests do, but asserts nothing and prints
 * the faces instead.
 */
package com.lge.android.analogclock.widget;

import com.lge.android.analogclock.widget_4x3.AnalogClockConfigure_4x3;
import com.lge.android.analogclock.widget_4x3.AnalogClockWidget_4x3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDateTime;

/**
 * The start, not a test: Robolectric stands for the phone, and this class plays its home screen.
 * It places a 2x2 and a 4x3 clock, picks a face on each configure screen, presses OK and prints
 * what each widget shows. Run it with: mvn -q test -Dtest=HomeScreenStart
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenStart
{
	@Test
	public void start()
	{
		// Uses the real current time, so the printed day digits are today's and not those of the
		// shadow clock's starting date.
		HomeScreen.setClock(LocalDateTime.now());
		final HomeScreen home = new HomeScreen();

		final int clock2x2 = home.place(AnalogClockWidget.class);
		// Position 1 on the 2x2 screen is the calendar face, so the date_tenth and date_first
		// views exist for text() below.
		home.choose(home.configure(AnalogClockConfigure.class, clock2x2).get(), 1);
		final int clock4x3 = home.place(AnalogClockWidget_4x3.class);
		// Position 0 on the 4x3 screen gives 4x3_03.
		home.choose(home.configure(AnalogClockConfigure_4x3.class, clock4x3).get(), 0);

		// text() throws if the chosen face lacks the date views.
		System.out.println("2x2 widget " + clock2x2 + " shows " + home.face(clock2x2)
				+ " with the day " + home.text(clock2x2, R.id.date_tenth) + " " + home.text(clock2x2, R.id.date_first));
		System.out.println("4x3 widget " + clock4x3 + " shows " + home.face(clock4x3));
	}
}

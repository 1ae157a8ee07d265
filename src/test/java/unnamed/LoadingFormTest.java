package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/**
 * Job 13: the loading form waits at least its wait time, shows its splash text for a positive
 * wait time, then goes back to the screen it replaced.
 */
public class LoadingFormTest
{
    @Test
    public void waitsItsTimeThenShowsTheNextScreen() throws Exception
    {
        Phone.start();
        Displayable list = Phone.await(MapCanvas2.class);
        long start = System.currentTimeMillis();
        LoadingForm form = new LoadingForm("Loading", 700, "Please wait");
        // A positive wait gives three items, the splash text first; a zero wait gives one.
        assertEquals(3, form.size());
        assertEquals("Please wait", ((StringItem)form.get(0)).getText());
        assertSame(form, Phone.await(LoadingForm.class));
        form.finishAndNavigate();
        // finishAndNavigate returns no sooner than the 700 ms wait after creation.
        assertTrue(System.currentTimeMillis() - start >= 700);
        assertSame(list, Phone.await(MapCanvas2.class));
        
        form = new LoadingForm("Loading", 0, "Please wait");
        assertEquals(1, form.size());
    }
}

// IR emitter stand-in (a device): the phone's ConsumerIrService under Robolectric, which has none; keeps what was sent.
package host;

import android.content.Context;
import android.hardware.IConsumerIrService;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IrEmitterStub extends IConsumerIrService.Stub {
    public static class Sent {
        public final int frequency;
        public final int[] pattern;

        Sent(int frequency, int[] pattern) {
            this.frequency = frequency;
            this.pattern = pattern;
        }
    }

    public final List<Sent> sent = Collections.synchronizedList(new ArrayList<Sent>());

    /** Registers a new emitter; call before the app asks for CONSUMER_IR_SERVICE. */
    public static IrEmitterStub install() {
        IrEmitterStub emitter = new IrEmitterStub();
        ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE, IConsumerIrService.class, emitter);
        return emitter;
    }

    @Override
    public boolean hasIrEmitter() {
        return true;
    }

    @Override
    public void transmit(String packageName, int frequency, int[] pattern) {
        // Records any pattern unchecked; Android's service rejects non-positive slices and callers
        // lacking TRANSMIT_IR.
        sent.add(new Sent(frequency, pattern.clone()));
    }

    @Override
    public int[] getCarrierFrequencies() {
        return new int[]{30000, 60000};
    }
}

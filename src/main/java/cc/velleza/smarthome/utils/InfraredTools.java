package cc.velleza.smarthome.utils;

/**
 * Infrared (IR remote) helpers. InfraredDeviceType: the kinds of IR-controlled appliance the robot
 * can learn and drive; getId() is the appliance-type number sent first in an IR command
 * ({type, device index, key code, ...}).
 */
public class InfraredTools {

    public enum InfraredDeviceType {
        STB(1),
        TV(2),
        DVD(4),
        Arc(5),       // air conditioner
        Projector(6),
        Fan(8);

        private final int id;

        InfraredDeviceType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}

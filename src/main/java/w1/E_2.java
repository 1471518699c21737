package w1;

/** kotlinx.coroutines.Job as a scope's context hands it out (see A1.c_2); it is an M_2. */
public interface E_2 {
}

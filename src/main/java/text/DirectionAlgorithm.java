package text;

/** A text direction algorithm that DirectionalityChecker may hold as its source. */
public interface DirectionAlgorithm {
}

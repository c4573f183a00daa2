package app.bridge

/** Stands in for constraintlayout's SolverVariable as PriorityGoalRow reads it: goalStrengthVector is package-private. */
class GoalVariable {
    @JvmField
    val strengths = FloatArray(9)
}
